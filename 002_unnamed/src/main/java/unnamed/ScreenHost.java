/*
 * Contract a screen implements to expose indexed values, routes, layout, views and child
 * positions.
 */
package unnamed;

public interface ScreenHost {

	int getValue(int index);

	void setTarget(RouteOptions route);

	void clearTarget(RouteOptions route);

	RouteOptions getPrimary();

	RouteOptions getSecondary();

	RecordStream getLayout();

	Projection findView(ViewHost view);

	LatLng[] getChildren();
}
