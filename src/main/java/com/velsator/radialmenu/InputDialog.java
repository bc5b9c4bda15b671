/*
 * Shows an alert dialog with one text field prefilled with the given text and input type; Ok hands
 * the callback and field to TextInputListener, while Cancel uses NoOpListener.
 */
package com.velsator.radialmenu;

import android.app.AlertDialog;
import android.widget.EditText;

import com.velsator.FoliantActivity;

public final class InputDialog
{
  public static void showInputDialog(String title, String message, String text, int inputType, TextCallback callback)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(FoliantActivity.activity);
    builder.setTitle(title);
    builder.setMessage(message);
    EditText editText = new EditText(FoliantActivity.activity);
    editText.setInputType(inputType);
    editText.setText(text);
    // Selecting all the prefilled text lets the first keystroke replace it.
    editText.selectAll();
    builder.setView(editText);
    builder.setPositiveButton("Ok", new TextInputListener(callback, editText));
    builder.setNegativeButton("Cancel", new NoOpListener());
    builder.show();
  }
}
