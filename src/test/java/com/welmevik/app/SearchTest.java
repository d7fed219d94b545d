/*
 * Checks that text typed into the search box lists vehicle records by customer name or
 * registration number, in any case. It also covers refresh, the detail screen, logout and back.
 * Results are read by binding every item of the screen's own adapter into new holders, not from
 * laid-out views, and filtering is awaited by polling for an exact card count.
 */
package com.welmevik.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends ServerTest {
    /** The cards that the screen's own adapter shows, bound as the list binds them. */
    private static List<User_data_Adapter.ViewHolder> cards(Search_data_Activity search) {
        RecyclerView list = search.findViewById(R.id.main_list);
        User_data_Adapter adapter = (User_data_Adapter) list.getAdapter();
        List<User_data_Adapter.ViewHolder> cards = new ArrayList<>();
        // The adapter check gives an empty list instead of an exception while the screen has no
        // adapter attached.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Each position gets its own new holder of view type 0, so all returned cards stay
            // bound at once and never share a recycled view.
            User_data_Adapter.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            cards.add(holder);
        }
        return cards;
    }

    private static List<String> shown(Search_data_Activity search) {
        List<String> shown = new ArrayList<>();
        for (User_data_Adapter.ViewHolder card : cards(search)) {
            shown.add(card.CustomerName.getText() + " " + card.regsitrationno.getText());
        }
        return shown;
    }

    private static List<String> typeAndWait(Search_data_Activity search, String text, int cards) throws Exception {
        ((EditText) search.findViewById(R.id.editTextSearch)).setText(text);
        // The supplier gives null until exactly cards items are shown, so waitFor keeps polling. A
        // count that is never reached ends in its timed-out failure.
        return waitFor(() -> shown(search).size() == cards ? shown(search) : null);
    }

    @Test
    public void typingListsRecordsByNameOrRegistrationInAnyCase() throws Exception {
        Search_data_Activity search = openSearch();
        assertEquals(Arrays.asList("Ravi Kumar KA01AB1234"), typeAndWait(search, "KUMAR", 1));
        assertEquals(View.VISIBLE, search.findViewById(R.id.main_list).getVisibility());
        assertEquals(Arrays.asList("Anita Sharma MH12CD5678"), typeAndWait(search, "mh12", 1));
        assertEquals(2, typeAndWait(search, "ar", 2).size());
        ((EditText) search.findViewById(R.id.editTextSearch)).setText("");
        // Clearing the box is checked without waiting, so hiding the list must happen
        // synchronously on the text change.
        assertEquals(View.GONE, search.findViewById(R.id.main_list).getVisibility());
    }

    @Test
    public void pullingDownLoadsAgainAndKeepsTheFilter() throws Exception {
        Search_data_Activity search = openSearch();
        typeAndWait(search, "kumar", 1);
        // The new record is appended straight to the server's copy of vehicles.tsv. The server
        // reads that file on each request, so only a new load can show it.
        Files.write(data.resolve("vehicles.tsv"), "4\tBR03\tAG1004\tMeena Kumari\t7 Station Road, Chennai\t2026-04-10\tCity ZX\tTN09GH3456\t0\t99000\tEN1004\tCH1004\tCar Loan\n".getBytes(), StandardOpenOption.APPEND);
        // Reads the listener that the screen registered from SwipeRefreshLayout's private field,
        // so it can be called as a pull-down would call it, without simulating the gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(search.findViewById(R.id.swipeToRefresh))).onRefresh();
        // Two kumar matches, in file order, show that the refresh loaded the new data and applied
        // the old filter text to it again.
        assertEquals(Arrays.asList("Ravi Kumar KA01AB1234", "Meena Kumari TN09GH3456"), waitFor(() -> shown(search).size() == 2 ? shown(search) : null));
    }

    @Test
    public void tappingACardOpensAllFieldsOfItsRecord() throws Exception {
        Search_data_Activity search = openSearch();
        typeAndWait(search, "a", 3);
        cards(search).get(1).cardView.performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        Data_View_Activity view = Robolectric.buildActivity(Data_View_Activity.class, details).setup().get();
        int[] ids = {R.id.view_id, R.id.view_Branchcode, R.id.view_Agreementno, R.id.view_CustomerName, R.id.view_Address,
                R.id.view_date, R.id.view_model, R.id.view_regsitrationno, R.id.view_dpd, R.id.view_total_due,
                R.id.view_engine, R.id.view_chasis, R.id.view_Product};
        // Index 2 skips the header and the first record, which gives the second record in file
        // order. That matches the second card clicked above, and its thirteen tab-separated fields
        // must appear in the order of ids.
        String[] anita = Files.readAllLines(data.resolve("vehicles.tsv")).get(2).split("\t");
        for (int i = 0; i < ids.length; i++) {
            assertEquals(anita[i], ((TextView) view.findViewById(ids[i])).getText().toString());
        }
    }

    private static AlertDialog logoutDialog(Search_data_Activity search) {
        // The logout item is fed straight to onOptionsItemSelected from a menu the screen fills
        // itself, which reaches the same handler without opening the action bar.
        Menu menu = new PopupMenu(search, search.findViewById(R.id.main_list)).getMenu();
        search.onCreateOptionsMenu(menu);
        search.onOptionsItemSelected(menu.findItem(R.id.logout));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to logout?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void logoutAsksAndOnlyYesLogsOut() throws Exception {
        Search_data_Activity search = openSearch();
        logoutDialog(search).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("asha@welmevik.example", storedEmail());
        assertNull(shadowOf(search).getNextStartedActivity());
        assertFalse(search.isFinishing());

        // The same screen is asked a second time, so a No must leave logout still working. Yes
        // clears the stored email, opens login and finishes search.
        logoutDialog(search).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", storedEmail());
        assertEquals(Login_Activity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertTrue(search.isFinishing());
    }

    @Test
    public void backClosesTheSearchScreen() {
        Search_data_Activity search = openSearch();
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }
}
