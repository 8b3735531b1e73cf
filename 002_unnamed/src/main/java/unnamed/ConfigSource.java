package unnamed;

/** The map overlay manager under the name Dialog gives it; its members are RouteItem's overlay role. */
public class ConfigSource extends RouteItem {
}
