/*
 * A DialogFragment base that applies a no-title style with the CacheClearDialog theme, can block
 * the back key, and restores whether the fragment was hidden after it is recreated.
 * onSaveInstanceState writes the hidden flag into the saved bundle. onCreate reads that flag back
 * through restoreVisibility and commits a hide or show transaction. onViewCreated registers the
 * fragment as the dialog's key listener, so onKey decides back-key handling through
 * isBackCancelable. Subclasses can override that method and shouldShowOnRestore.
 */
package com.lorvevia.ergedd.view.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorvevia.ergedd.R;

public class BaseDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener {

    /**
     * Public, and read through isBackCancelable; when false, onKey consumes the back key so the
     * dialog stays open.
     */
    public boolean backCancelable = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int style = DialogFragment.STYLE_NO_TITLE;
        int theme = R.style.CacheClearDialog;
        // setStyle is called in onCreate, before the dialog is built, so that the style and theme
        // apply to it.
        setStyle(style, theme);

        // On a first creation the bundle is null, and no transaction is committed.
        restoreVisibility(savedInstanceState);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the key. With backCancelable false, a back press returns true
        // and the dialog is not cancelled. Any other key returns false and gets normal handling.
        return keyCode == KeyEvent.KEYCODE_BACK && !isBackCancelable();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // This key must match the one read in restoreVisibility.
            outState.putBoolean("STATE_SAVE_IS_HIDDEN", isHidden());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hooks onKey into the dialog so that the back-key rule takes effect.
        getDialog().setOnKeyListener(this);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Any exception from showing is caught and discarded, so the caller continues and the
            // dialog just does not appear.
            super.show(manager, tag);
        } catch (Exception e) {
        }
    }

    /**
     * Hook for subclasses: returning false leaves visibility untouched when the fragment was saved
     * as visible.
     */
    public boolean shouldShowOnRestore() {
        return true;
    }

    public boolean isBackCancelable() {
        return backCancelable;
    }

    public void restoreVisibility(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key reads as false, which is treated as visible.
            boolean isHidden = savedInstanceState.getBoolean("STATE_SAVE_IS_HIDDEN");
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (isHidden) {
                transaction.hide(this);
            } else  {
                if (shouldShowOnRestore()) {
                    transaction.show(this);
                }
            }
            // Allows the commit even after the fragment manager has saved its state.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * 可以用户取消
     *
     * @param backCancelable true or false
     */
    public void setBackCancelable(boolean backCancelable) {
        this.backCancelable = backCancelable;
    }
}
