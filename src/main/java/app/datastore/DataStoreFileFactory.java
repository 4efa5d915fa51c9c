/*
 * Supplies, when invoked, the file behind the settings preferences store:
 * datastore/settings.preferences_pb under the application's files directory.
 */
package app.datastore;

import android.content.Context;

import veldenia.ambi.CasaApplication;

import java.io.File;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

public final class DataStoreFileFactory extends Lambda implements Function0 {
   public final Context context;
   public final String name;

   public DataStoreFileFactory(CasaApplication context) {
      super(0);
      this.context = (Context)context;
      this.name = "settings";
   }

   @Override
   public final Object invoke() {
      Context context = this.context;
      String name = this.name;
      // The parameter checks throw if context or name is null; the files directory is taken from
      // the application context.
      Intrinsics.checkNotNullParameter(context, "<this>");
      Intrinsics.checkNotNullParameter(name, "name");
      name = name.concat(".preferences_pb");
      Intrinsics.checkNotNullParameter(name, "fileName");
      return new File(context.getApplicationContext().getFilesDir(), "datastore/".concat(name));
   }
}
