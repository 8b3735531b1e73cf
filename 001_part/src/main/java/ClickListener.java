/** Told of the clicks on a widget (Button.addClickListener, setAction). */
public interface ClickListener {
	void handleEvent(ClickEvent event);
}
