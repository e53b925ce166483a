// Stand-in for the support library's FragmentManager: finds fragments through the platform
// fragment manager.
package android.support.v4.app;

public class FragmentManager {

    private final android.app.FragmentManager platform;

    public FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    public Fragment findFragmentById(int id) {
        // Unlike the library, a found platform fragment of another class throws ClassCastException
        // here.
        return (Fragment) platform.findFragmentById(id);
    }
}
