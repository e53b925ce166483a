// Stand-in for the support library's Fragment: a platform Fragment, so a layout's
// <fragment class="..."> inflates through the platform and can be found by id.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
