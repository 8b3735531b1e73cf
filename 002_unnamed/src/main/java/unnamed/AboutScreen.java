/*
 * A final Screen that also handles actions, adding no members.
 */
package unnamed;

public final class AboutScreen extends Screen implements ActionListener {
}
