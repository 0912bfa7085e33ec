/*
 * Backs a ListView and a Spinner with a SimpleDtoAdapter of DTOs that build and fill their own
 * rows. It checks the text shown, the item id, and that a recycled row is refilled rather than
 * built again.
 */
package it.app3.android.ut.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SimpleDtoAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    static class Targa extends AbstractModel {
        final String plate;

        Targa(String plate) {
            this.plate = plate;
        }
    }

    static class TargaDto extends AbstractDto<Targa> {
        /**
         * Shared by all instances so the test can count createView calls; it is reset before the
         * count is checked.
         */
        static int created;

        TargaDto(Targa item) {
            super(item);
        }

        @Override
        public int getId() {
            // The id is the plate's length, so "EF45" has id 4.
            return getItem().plate.length();
        }

        @Override
        public View createView(Context ctx, SimpleDtoAdapter<Targa, AbstractDto<Targa>> adapter) {
            created++;
            return new TextView(ctx);
        }

        @Override
        public void fillView(Context ctx, View convertView, SimpleDtoAdapter<Targa, AbstractDto<Targa>> adapter) {
            ((TextView) convertView).setText(getItem().plate);
        }
    }

    @Test
    public void listAndSpinnerShowTheRows() {
        SimpleDtoAdapter<Targa, TargaDto> adapter = new SimpleDtoAdapter<>(context);
        adapter.add(new TargaDto(new Targa("AB123CD")));
        adapter.add(new TargaDto(new Targa("EF45")));
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        // Lays out the rows so that getChildAt returns them.
        shadowOf(list).populateItems();
        assertEquals("EF45", ((TextView) list.getChildAt(1)).getText().toString());
        assertEquals(4, adapter.getItemId(1));

        // A recycled view is filled with the new row, not created again.
        TargaDto.created = 0;
        View row = adapter.getView(0, null, list);
        // Passing the row back as convertView returns the same view, now filled for position 1.
        assertSame(row, adapter.getView(1, row, list));
        assertEquals("EF45", ((TextView) row).getText().toString());
        // Only the first getView, which had no view to reuse, created one.
        assertEquals(1, TargaDto.created);

        Spinner spinner = new Spinner(context, Spinner.MODE_DROPDOWN);
        spinner.setAdapter(adapter);
        // The dropdown view also shows the plate of position 0.
        assertEquals("AB123CD", ((TextView) adapter.getDropDownView(0, null, spinner)).getText().toString());
    }
}
