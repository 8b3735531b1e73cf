/*
 * Callback through which a command fired from some source reaches its handler.
 */
package unnamed;

public interface ActionListener
{
    public void handleEvent( Command2 command, Object source );
}
