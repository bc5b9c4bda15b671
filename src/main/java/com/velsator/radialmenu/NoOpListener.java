/*
 * Dialog button listener whose onClick ignores both the dialog and the button index.
 */
package com.velsator.radialmenu;

import android.content.DialogInterface;

final class NoOpListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
