package obnotia.administration.renderers;

/**
 * A named style key: the base of the project's own attribute keys (Tag).
 */
class RuleSet implements InternalAttribute {
	private final String name;

	RuleSet(String name) {
		this.name = name;
	}

	/**
	 * The name is the key's only text form; equality stays by identity.
	 */
	public String toString() {
		return name;
	}
}
