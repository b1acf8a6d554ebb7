/*
 * Checks which actions a row of the issued-documents screen allows as its state changes: allowed
 * printing, printed flag, number, delete rule, draft flag, links to other documents and
 * replication id. Each case builds an unlinked document and reads the four action flags as one
 * string.
 */
package gr.mivilin.xvan.usageclasses;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gr.mivilin.xvan.Start;

/** The actions the popup of job 7 may offer for a document. */
@RunWith(RobolectricTestRunner.class)
public class ViewInvoicesGridRowObjTest {

    /** A document as GetChainOfDocuments reads it, linked to no other. */
    private static ViewInvoicesGridRowObj document(int allowPrint, int isPrinted, int docnumber, int allowDelete) {
        // Both link ids are 0, so the document is neither annulled nor annulling unless a case
        // sets one.
        ViewInvoicesGridRowObj document = new ViewInvoicesGridRowObj();
        document.setAllowPrint(allowPrint);
        document.setIsPrinted(isPrinted);
        document.setDocnumber(docnumber);
        document.setAllowDelete(allowDelete);
        document.setDocIDAkiromeno(0);
        document.setDocIDAkirotiko(0);
        return document;
    }

    /** P print, D delete, C cancel (annul), E edit: the actions allowed. */
    private static String actions(ViewInvoicesGridRowObj document) {
        // Letters appear in the fixed order P, D, C, E, so each expected string names exactly the
        // allowed set.
        return (document.isPrintable() ? "P" : "") + (document.isDeletable() ? "D" : "")
                + (document.isCancelable() ? "C" : "") + (document.isEditable() ? "E" : "");
    }

    @Test
    public void allowsOnlyTheActionsTheDocumentsStateAdmits() {
        Start.menu();

        // Unprinted and unnumbered: print, delete and edit. Once printed with number 5, only print
        // and cancel remain.
        assertEquals("PDE", actions(document(1, 0, 0, 2)));
        assertEquals("PC", actions(document(1, 1, 5, 2)));
        // Numbered 6 but unprinted: delete is gone, but print and edit stay.
        assertEquals("PE", actions(document(1, 0, 6, 2)));
        // With printing not allowed, cancel appears next to delete and edit on an unprinted
        // document.
        assertEquals("DCE", actions(document(0, 0, 0, 2)));
        // Delete rule 1 drops edit, and rule 3 drops delete, against rule 2, which allows both.
        assertEquals("PD", actions(document(1, 0, 0, 1)));
        assertEquals("PE", actions(document(1, 0, 0, 3)));

        ViewInvoicesGridRowObj draft = document(1, 0, 0, 2);
        // A draft loses print, keeping delete and edit.
        draft.setAsDraft(1);
        assertEquals("DE", actions(draft));

        ViewInvoicesGridRowObj annulled = document(1, 1, 5, 2);
        // Once an annulling document is linked (100003), only printing is left.
        annulled.setDocIDAkirotiko(100003);
        assertEquals("P", actions(annulled));

        ViewInvoicesGridRowObj synced = document(1, 1, 5, 2);
        // A replication id leaves only print; on a draft numbered -1 it leaves only delete.
        synced.setReplID(1);
        assertEquals("P", actions(synced));

        ViewInvoicesGridRowObj syncedDraft = document(1, 0, -1, 2);
        syncedDraft.setReplID(1);
        syncedDraft.setAsDraft(1);
        assertEquals("D", actions(syncedDraft));
    }
}
