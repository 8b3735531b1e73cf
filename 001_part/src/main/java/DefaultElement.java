/** The element that ElementFactory makes for every tag. */
class DefaultElement extends Element {
}
