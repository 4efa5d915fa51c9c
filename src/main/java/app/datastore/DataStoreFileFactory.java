package app.datastore;

import android.content.Context;

import veldenia.ambi.CasaApplication;

import java.io.File;

import app.functions.Producer;
import app.runtime.LambdaBase;
import app.runtime.NullChecks;

/**
 * Supplies the DataStore file for the "settings" store:
 * <filesDir>/datastore/settings.preferences_pb.
 */
public final class DataStoreFileFactory extends LambdaBase implements Producer {
   public final Context context;
   public final String name;

   public DataStoreFileFactory(CasaApplication context) {
      super(0);
      this.context = (Context)context;
      this.name = "settings";
   }

   @Override
   public final Object produce() {
      Context context = this.context;
      String name = this.name;
      NullChecks.checkParameter(context, "<this>");
      NullChecks.checkParameter(name, "name");
      name = name.concat(".preferences_pb");
      NullChecks.checkParameter(name, "fileName");
      // Uses the application context's files dir, so the path does not depend on which context was
      // passed.
      return new File(context.getApplicationContext().getFilesDir(), "datastore/".concat(name));
   }
}
