/*
 * Stand-in for the phone system's own resources (package 0x0c), which Robolectric does not have:
 * a shadow of Resources that answers those ids from a small table and hands every other id on.
 */
package phone;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Map;

@Implements(Resources.class)
public class SystemResourcesShadow extends ShadowResources {
    /** The system's dimensions, in dp. */
    private static final Map<Integer, Integer> SYSTEM_DIMENSIONS = Map.of(0x0c050008, 16);

    @RealObject
    private Resources resources;

    @Implementation
    protected int getDimensionPixelSize(int id) {
        Integer dp = SYSTEM_DIMENSIONS.get(id);
        if (dp != null) {
            return Math.round(dp * resources.getDisplayMetrics().density);
        }
        return reflector(ResourcesDirect.class, resources).getDimensionPixelSize(id);
    }

    @ForType(Resources.class)
    interface ResourcesDirect {
        @Direct
        int getDimensionPixelSize(int id);
    }
}
