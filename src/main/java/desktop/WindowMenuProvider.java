package desktop;

import com.uvc.services.MenuBuilderInterface;
import com.uvc.services.WindowMenuInterface;

/**
 * A host window that can build a "Window" menu.
 */
public interface WindowMenuProvider {

    /** May return null. */
    WindowMenuInterface createWindowMenu(MenuBuilderInterface builder, boolean a, boolean b);
}
