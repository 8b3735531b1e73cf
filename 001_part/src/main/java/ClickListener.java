/** Told of the clicks on a widget (HtmlNode.addClickListener, setAction). */
public interface ClickListener {
	void handleEvent(ClickEvent event);
}
