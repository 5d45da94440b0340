package obnotia.administration.renderers;

/**
 * Marks the project's own attribute keys, which are kept out of the written style.
 */
interface InternalAttribute {
}
