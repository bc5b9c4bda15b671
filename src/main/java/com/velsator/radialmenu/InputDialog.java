package com.velsator.radialmenu;

import android.app.AlertDialog;
import android.widget.EditText;

import com.velsator.FoliantActivity;

public final class InputDialog
{
  /**
   * Shows a text dialog with the initial text preselected; only Ok passes the entered text to the
   * callback.
   */
  public static void showInputDialog(String paramString1, String paramString2, String paramString3, int paramInt, TextCallback paramTextCallback)
  {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(FoliantActivity.activity);
    localBuilder.setTitle(paramString1);
    localBuilder.setMessage(paramString2);
    EditText localEditText = new EditText(FoliantActivity.activity);
    localEditText.setInputType(paramInt);
    localEditText.setText(paramString3);
    localEditText.selectAll();
    localBuilder.setView(localEditText);
    localBuilder.setPositiveButton("Ok", new TextInputListener(paramTextCallback, localEditText));
    localBuilder.setNegativeButton("Cancel", new NoOpListener());
    localBuilder.show();
  }
}
