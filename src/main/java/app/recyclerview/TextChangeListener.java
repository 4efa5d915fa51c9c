/*
 * Reduces TextWatcher to a single callback that receives the whole current text as a String after
 * each change; the before and after hooks do nothing by default.
 */
package app.recyclerview;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

public interface TextChangeListener extends TextWatcher {
  @Override
  default void afterTextChanged(Editable editable) {
  }

  @Override
  default void beforeTextChanged(CharSequence text, int start, int count, int after) {
  }

  void onTextValue(String value);

  @Override
  default void onTextChanged(CharSequence text, int start, int before, int count) {
    // TextUtils.isEmpty is true for both null and zero-length text, so null text is passed on as
    // an empty string.
    if (!TextUtils.isEmpty(text)) {
      String value = text.toString();
      this.onTextValue(value);
    } else {
      String empty = "";
      this.onTextValue(empty);
    }
  }
}
