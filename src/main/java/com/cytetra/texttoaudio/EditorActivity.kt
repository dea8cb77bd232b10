/*
 * Edits text passed in the launching intent under "text", shown at the size given by "text_size"
 * in sp. Either way out returns RESULT_OK with a "text" extra, so the caller can always read one.
 * The done button returns the edited text, while back, once confirmed, returns the original text
 * unchanged.
 */
package com.cytetra.texttoaudio

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.TypedValue
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.floatingactionbutton.FloatingActionButton

class EditorActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editor)
        val editText = findViewById<EditText>(R.id.edit_text)
        // A missing extra starts the editor empty, and a missing size defaults to 20 sp.
        val str: String = intent.getStringExtra("text") ?: ""
        val textSize: Float = intent.getFloatExtra("text_size", 20f)
        val doneBtn = findViewById<FloatingActionButton>(R.id.done_btn)
        doneBtn.setOnClickListener {
            val data = Intent().apply {
                putExtra("text", editText.text.toString())
            }
            setResult(Activity.RESULT_OK, data)
            finish()
        }
        editText.setText(str)
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT)
    }

    /**
     * super is not called, so back only leaves through the dialog; Cancel keeps the editor open.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setTitle("Attention")
            .setMessage("Your changes will be discarded")
            .setCancelable(false)
            .setPositiveButton("Continue"){ di, _ ->
                val str: String = intent.getStringExtra("text") ?: ""
                // The text is read again from the launching intent, so the edits are dropped and
                // the caller receives what it sent.
                val data = Intent().apply {
                    putExtra("text", str)
                }
                setResult(Activity.RESULT_OK, data)
                di.dismiss()
                finish()
            }
            .setNegativeButton("Cancel"){ di, _ ->
                di.dismiss()
            }
            .show()
    }
}
