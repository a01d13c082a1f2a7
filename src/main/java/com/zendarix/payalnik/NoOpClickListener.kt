package com.zendarix.payalnik

import android.content.DialogInterface

/**
 * Keeps a button visible on a dialog while leaving the dialog open when it is pressed.
 */
object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // No-op
    }
}
