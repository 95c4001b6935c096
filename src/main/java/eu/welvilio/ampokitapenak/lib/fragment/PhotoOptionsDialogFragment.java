/*
 * Builds a two-item AlertDialog and maps the tapped item to one of the listener's two methods,
 * passing on the mode read from the arguments.
 */
package eu.welvilio.ampokitapenak.lib.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import eu.welvilio.ampokitapenak.R;

/**
 * Asks whether the receipt photo comes from the camera or the gallery. The "mode" argument (CASH or
 * VISA) is handed back to the listener.
 */
public class PhotoOptionsDialogFragment extends DialogFragment {

    public interface PhotoOptionsListener {
        void onDialogCameraClick(String mode);

        void onDialogGalleryClick(String mode);
    }

    private PhotoOptionsListener mListener;

    public void setListener(PhotoOptionsListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This is read once, when the dialog is built, and captured for the click handler.
        // getArguments() must not be null, so arguments have to be set before the dialog is shown.
        final String mode = getArguments().getString("mode");
        CharSequence[] options = {getString(R.string.photo_camera), getString(R.string.photo_gallery)};
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.photo_options_title)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the camera entry of options, and any other index (here only
                        // 1) goes to the gallery. mListener must already be set.
                        if (which == 0) {
                            mListener.onDialogCameraClick(mode);
                        } else {
                            mListener.onDialogGalleryClick(mode);
                        }
                    }
                })
                .create();
    }
}
