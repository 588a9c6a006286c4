/*
 * Binds a sensor reading 0.00123 mbar to a channel row, once for each stored measurement unit, and
 * checks the shown value, unit and title. Then it gives the sensor an alias and a missing
 * pressure, and checks the dashes and the alias title.
 */
package de.gartetix.vaccc.view.adapter.viewholder;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.gartetix.vaccc.R;
import de.gartetix.vaccc.core.GartetixApp;
import de.gartetix.vaccc.core.model.domain.ActiveSensor;
import de.gartetix.vaccc.core.model.view.Channel;

@RunWith(RobolectricTestRunner.class)
public class ChannelViewHolderTest {

    @Test
    public void showsMbarAsMbarPaOrTorrWithTwoDecimalsAndDashesWithoutAPressure() {
        // the row as the channels screen inflates it, in the app's theme
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View row = LayoutInflater.from(context).inflate(R.layout.layout_channel_list_item, null);
        ChannelViewHolder holder = new ChannelViewHolder(row, context);
        ActiveSensor sensor = new ActiveSensor(0.00123f, 3, "Bentobox CH 3", null);
        // no unit chosen yet, then mbar, Pa (x100) and Torr (x0.75006)
        String[][] units = {{null, "1.23E-03", "mbar"}, {"1", "1.23E-03", "mbar"}, {"2", "1.23E-01", "Pa"},
                {"3", "9.23E-04", "Torr"}};
        // Worked through: 0.00123 × 100 = 0.123, shown as 1.23E-01 Pa. 0.00123 × 0.75006 ≈
        // 0.000923, shown as 9.23E-04 Torr.
        for (String[] unit : units) {
            // commit writes before returning, so bind reads the new unit. Storing null removes the
            // key, which gives the no-unit case.
            GartetixApp.getInstance().getPreferences().edit().putString("pref_key_measurement_unit", unit[0]).commit();
            holder.bind(new Channel(sensor));
            assertEquals(unit[1], text(row, R.id.channels_value_normal));
            assertEquals(unit[2], text(row, R.id.channels_unit));
            // Without an alias, the title reads "Kanal" and the channel number rather than the
            // sensor's name.
            assertEquals("Kanal 3", text(row, R.id.channels_title));
        }
        sensor.setAlias("Backing line");
        // Both zero and NaN count as no pressure and show dashes.
        for (float none : new float[] {0f, Float.NaN}) {
            sensor.setValue(none);
            holder.bind(new Channel(sensor));
            assertEquals("---", text(row, R.id.channels_value_normal));
            assertEquals("Backing line", text(row, R.id.channels_title));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
