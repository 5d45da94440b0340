/*
 * Describes a named operation that can be refreshed and reports whether it is active.
 */
package obnotia.administration.renderers.filters;

public interface Operation
{
    public void refresh();

    public String getName();

    public boolean isActive();
}
