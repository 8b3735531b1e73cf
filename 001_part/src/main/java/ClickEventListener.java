/** Told when a command is fired; Command itself is one. */
public interface ClickEventListener {
	void actionPerformed(ClickEvent event);
}
