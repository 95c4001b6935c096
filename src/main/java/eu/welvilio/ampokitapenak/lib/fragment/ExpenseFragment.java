/*
 * Shared base for expense forms that handles photo capture and alert boxes. The two dialog
 * callbacks start the camera or the gallery from the host activity, with request code 50 or 51 for
 * mode CASH and 60 or 61 for VISA; any other mode starts nothing. Because the activity starts
 * them, their results arrive at the activity, and treatPhoto is the hook subclasses implement to
 * turn a result into mPhotoUri. Before the camera launches, mCameraUri is set to a new timestamped
 * file, which becomes mPhotoUri when the camera returns OK.
 */
package eu.welvilio.ampokitapenak.lib.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import eu.welvilio.ampokitapenak.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base fragment for expense forms. Handles taking a photo with the camera or picking one from the gallery
 * and showing simple message boxes.
 */
public abstract class ExpenseFragment extends Fragment implements PhotoOptionsDialogFragment.PhotoOptionsListener {

    private static final String TAG = "AddExpenseFragment";

    protected Uri mPhotoUri;
    /** The file the camera was asked to write; it becomes mPhotoUri only once the camera returns OK. */
    protected Uri mCameraUri;

    @Override
    public void onDialogCameraClick(String mode) {
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            try {
                // If the target file cannot be prepared, the camera is not launched and mCameraUri
                // keeps its previous value.
                mCameraUri = getOutputMediaFileUri();
            } catch (Exception ex) {
                Log.e(TAG, "onDialogCameraClick Exception: " + ex.getMessage());
                return;
            }

            // EXTRA_OUTPUT makes the camera write the full picture to that file rather than return
            // it in the result intent.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);

            if (mode.equalsIgnoreCase("CASH")) {
                getActivity().startActivityForResult(cameraIntent, 50);
            } else if (mode.equalsIgnoreCase("VISA")) {
                getActivity().startActivityForResult(cameraIntent, 60);
            }
        }
        catch (Exception ex) {
            Log.e(TAG, "onDialogCameraClick Exception: " + ex.getMessage());
        }
    }

    @Override
    public void onDialogGalleryClick(String mode) {
        // DIALOG TAKE FROM GALLERY OPTIONS -- BEGIN
        try {
            Intent getImageFromGalleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            if (mode.equalsIgnoreCase("CASH")) {
                getActivity().startActivityForResult(getImageFromGalleryIntent, 51);
            } else if (mode.equalsIgnoreCase("VISA")) {
                getActivity().startActivityForResult(getImageFromGalleryIntent, 61);
            }
        }
        catch (Exception ex) {
            Log.e(TAG, "onDialogGalleryClick Exception: " + ex.getMessage());
        }
        // DIALOG TAKE FROM GALLERY OPTIONS -- END
    }

    private Uri getOutputMediaFileUri() {
        return Uri.fromFile(getOutputMediaFile());
    }

    private File getOutputMediaFile() {
        // Files go into an "AMPO" folder under the public Pictures directory. If the folder cannot
        // be created, the box is shown and the exception ends the camera launch in
        // onDialogCameraClick.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AMPO");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.e(TAG, "failed to create directory");
                displayMessageBox(getString(R.string.externalStorageNecessaryTitle), getString(R.string.externalStorageNecessaryMsg), R.string.ok);
                throw new RuntimeException("Ezin izan da argazkiarentzako direktorioa aurkitu");
            }
        }

        // Locale.US keeps the digits ASCII whatever the device locale. Names have one-second
        // resolution, so two shots within the same second get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }

    /**
     * show does not block, so the caller continues at once, and the button only dismisses the box.
     */
    public void displayMessageBox(String title, String text, int OkStringResource) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setMessage(text)
                .setPositiveButton(OkStringResource, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    // From URI, this method creates the real file URI
    protected Uri getRealPathFromURI(Uri contentUri) {
        Cursor cursor = null;

        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);

            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            return Uri.parse("file://" + Uri.encode(cursor.getString(column_index), "/"));

        } finally {
            // The cursor is closed even when the lookup throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public abstract void treatPhoto(int requestCode, int resultCode, Intent data);
}
