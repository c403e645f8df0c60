/*
 * Shows an alert dialog with a title, a message and one or two buttons, and reports the chosen
 * button to Lua as an async response for the callback id in the arguments. onCreate reads the
 * arguments and parses the option from a JSON string. The click listener records a button index,
 * and onDismiss sends it. A static field tracks the most recently shown instance.
 */
package com.torbenix.ejoysdk.modal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.torbenix.ejoysdk.LuaCall;

import org.json.JSONException;
import org.json.JSONObject;

public class ModalDialogFragment extends DialogFragment {
    private int cbid = 0;
    private String title = "";
    private ModalOption option = null;
    /**
     * Stays 0 when the dialog closes without a click, such as by the back key, so that case
     * reports the same as the first button.
     */
    private int clickedButtonIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initArguments();
    }

    private void initArguments() {
        Bundle bundle = getArguments();
        cbid = bundle.getInt("cbid");
        title = bundle.getString("title");
        option = new ModalOption(bundle.getString("option"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title);
        builder.setMessage(option.message);

        // With no button labels, a single "OK" button is shown.
        String firstButtonLabel = "OK";
        if (option.buttons.length > 0) {
            firstButtonLabel = option.buttons[0];
        }

        DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The first label sits in the negative slot and the second in the positive slot;
                // for example with buttons ["Cancel","Buy"], tapping Buy sends {"index":1}.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    clickedButtonIndex = 0;
                }
                else if (which == DialogInterface.BUTTON_POSITIVE) {
                    clickedButtonIndex = 1;
                }
            }
        };

        builder.setNegativeButton(firstButtonLabel, cl);
        if (option.buttons.length > 1) {
            builder.setPositiveButton(option.buttons[1], cl);
        }

        return builder.create();
    }

    /**
     * Holds only the most recent instance passed to show.
     */
    static private ModalDialogFragment showingInstance = null;
    static public ModalDialogFragment getShowingInstance() {
        return showingInstance;
    }
    @Override
    public void show(FragmentManager manager, String tag) {
        showingInstance = this;

        super.show(manager, tag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Each dismissal of the shown dialog sends exactly one response. When the activity is
        // destroyed, as on a rotation, the dialog is only hidden and getDialog() is null by then:
        // that sends none, and the recreated dialog answers. The tracked instance is cleared first
        // if it is this one.
        if (showingInstance == this) {
            showingInstance = null;
        }

        if (getDialog() != null) {
            try {
                JSONObject resp = new JSONObject();
                resp.put("index", clickedButtonIndex);
                LuaCall.onAsyncCallResponse(cbid, resp, null);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        super.onDismiss(dialog);
    }
};
