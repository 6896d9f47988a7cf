/*
 * Single-method callback through which implementers are handed an FOTable.
 */
package frontoffice.Database.View;

public interface TableListListener {

    public void foTableChanged(FOTable table);
}
