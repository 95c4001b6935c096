/*
 * Binds the image viewer's gesture image view and its two text views by resource id, casting each
 * to its field type; reset sets all three back to null.
 */
package eu.welvilio.ampokitapenak.lib;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.polites.android.GestureImageView;

import eu.welvilio.ampokitapenak.R;

public class ImageViewer$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ImageViewer target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = (GestureImageView) view;
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = (TextView) view;
    view = finder.findRequiredView(source, R.id.source, "field 'source'");
    target.source = (TextView) view;
  }

  public static void reset(ImageViewer target) {
    target.imageView = null;
    target.date = null;
    target.source = null;
  }
}
