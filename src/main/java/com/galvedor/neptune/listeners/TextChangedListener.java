/*
 * TextWatcher that ignores the before and during events. After each change it calls the abstract
 * onTextChanged with the EditText given at construction and the edited text.
 */
package com.galvedor.neptune.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class TextChangedListener implements TextWatcher {
    /**
     * Passed back to the callback only; this class does not attach the watcher itself.
     */
    private EditText target;

    public TextChangedListener(EditText target) {
        this.target = target;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        this.onTextChanged(target, editable);
    }

    public abstract void onTextChanged(EditText target, Editable editable);
}
