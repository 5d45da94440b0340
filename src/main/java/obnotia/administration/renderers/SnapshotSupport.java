package obnotia.administration.renderers;

/**
 * The owner of element snapshots.
 */
interface SnapshotSupport {
}
