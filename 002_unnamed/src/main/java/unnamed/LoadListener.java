/*
 * Receives load state changes and loaded page roots, each with its dialog.
 */
package unnamed;

public interface LoadListener {

    public void onStateChanged( int state, Dialog context );

    public void onPageLoaded( LatLng pageRoot, Dialog context );

}
