package eu.welvilio.ampokitapenak.lib;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their own code, tab strip and hidden tab content included, in
 * place of Robolectric's default shadows, which make no tab views. Named in robolectric.properties.
 */
@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class ShadowTabSpec {
    }
}
