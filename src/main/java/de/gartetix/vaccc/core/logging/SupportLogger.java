/*
 * Appends support text and pressure readings to text files on external storage. Both writers act
 * only when storage is mounted and the "pref_key_log_data" preference, which defaults to true, is
 * on. writeData appends timestamped entries to a file per day and puts a header in front of the
 * first entry. onNewPressureData keeps one file per serial number, with the newest reading first,
 * and trims older lines. logConnectedDevice finds a device by MAC address through the app's device
 * manager and passes its description to the app logger's writeData.
 */
package de.gartetix.vaccc.core.logging;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import de.gartetix.vaccc.R;
import de.gartetix.vaccc.core.Constants;
import de.gartetix.vaccc.core.GartetixApp;
import de.gartetix.vaccc.core.controller.BentoboxController;
import de.gartetix.vaccc.core.controller.IDevice;
import de.gartetix.vaccc.core.model.domain.BentoBoxCard;
import de.gartetix.vaccc.core.model.domain.Bentobox;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SupportLogger {

    private static final String TAG = SupportLogger.class.getSimpleName();
    private Context mContext;


    public SupportLogger(Context context) {
        mContext = context;
    }


    public void writeData(String data) {

        if (isExternalStorageWritable() && GartetixApp.getInstance().getPreferences().getBoolean("pref_key_log_data", true)) {
            Date now = new Date();
            String header = "";
            String date = (String) DateFormat.format("HH:mm:ss", now);
            String mPath = Constants.PATH_LOG_SUPPORT;
            // The file is named by a two-digit year, month and day followed by " Log.txt", so all
            // calls on the same day append to one file.
            File file = new File(mPath, DateFormat.format("yyMMdd", now) + " Log.txt");
            BufferedWriter writer = null;

            // mkdirs returns false when the folder already exists, which is not treated as an
            // error.
            if (file.getParentFile().mkdirs()) {
                Log.d(TAG, "Ordner erstellt.");
            }
            try {
                // A failure here is only printed, and the FileWriter below still tries to open the
                // file.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Only an empty file gets the header. Otherwise header stays "", so an entry is just a
            // newline, the time and the data.
            if (file.length() < 1) {
                String title, appVersion = "", hardware, androidVersion = "";
                try {
                    title = mContext.getString(R.string.app_name) + " Log vom " + DateFormat.format("dd.MM.yy", now);

                    appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;

                    hardware = Build.MANUFACTURER + " " + Build.MODEL;
                    androidVersion = Build.VERSION.SDK_INT + "";

                    header = title + "\n\n" +
                            "App-Version: \t\t" + appVersion + "\n" +
                            "Hardware: \t\t" + hardware + "\n" +
                            "Android Version: \t" + androidVersion + "\n";
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // If the package info cannot be read, this call writes nothing.
                    return;
                }
            }

            try {
                writer = new BufferedWriter(new FileWriter(file, true));
                // The FileWriter opens in append mode. Every entry starts on a new line as time,
                // colon, space, then the data.
                writer.write(header + "\n" + date + ": " + data);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (writer != null)
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }

    }

    public void onNewPressureData(Bentobox bentobox) {
        if (isExternalStorageWritable() && GartetixApp.getInstance().getPreferences().getBoolean("pref_key_log_data", true)) {
            String mPath = Constants.PATH_LOG_PRESSUREVALUES;
            // One file for each serial number; the same path is built again below for writing.
            File file = new File(mPath, "Druck Werte für " + bentobox.getSerialNumber() + ".txt");
            if (file.getParentFile().mkdirs()) {
                Log.d(TAG, "Druckdaten Ordner erstellt.");
            }
            BufferedReader reader = null;
            Date now = new Date();
            StringBuilder sb = new StringBuilder();

            try {
                file.createNewFile();
                // Holds the age in milliseconds of the last line whose time parsed. It keeps its
                // previous value when parsing fails, so an unreadable first line leaves it at 0
                // and triggers the early return.
                long compare = 0;

                reader = new BufferedReader(new FileReader(file));
                String line;
                while (true) {
                    line = reader.readLine();
                    if (line != null) {
                        SimpleDateFormat sdf;
                        // Entries are written as "<date> - ...". The date uses dots, not dashes,
                        // so the text before the first '-' is the timestamp with its trailing
                        // space, which the pattern below expects.
                        String[] splitted = line.split("-");
                        Date lastValueDate;
                        sdf = new SimpleDateFormat("dd.MM.yy HH:mm:ss ", mContext.getResources().getConfiguration().locale);

                        try {
                            lastValueDate = sdf.parse(splitted[0]);
                            compare = now.getTime() - lastValueDate.getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Neuester Wert ist jünger als 5 Sekunden: nichts schreiben
                        if (compare < 5000 && sb.length() == 0) {
                            return;
                        } else {
                            // Lines are kept in file order, newest first.
                            sb.append(line).append("\n");
                        }
                    } else {
                        // At the end of the file, compare is set to 0 so the check below ends the
                        // loop.
                        compare = 0;
                    }

                    // Am Dateiende oder ab einem Wert älter als 5 Minuten wird die Datei neu geschrieben
                    if (compare == 0 || compare >= 5 * 60 * 1000) {
                        // The file is deleted and then written again from sb. The line that
                        // reaches 5 minutes is kept, but the lines after it are dropped. Example:
                        // lines aged 10 s, 2 min, 6 min and 8 min keep the first three. An empty
                        // file ends at once with sb empty.
                        file.delete();
                        break;
                    }
                }

                StringBuilder builder = new StringBuilder();
                builder.append(DateFormat.format("dd.MM.yy HH:mm:ss", now));
                builder.append(" - ");
                // Keys from 1 to the map's size are read. A missing key still adds a tab, and a
                // key above the size is left out; for example, keys 1 and 3 in a map of size 2
                // write only channel 1.
                for (int i = 1; i <= bentobox.getChannels().size(); i++) {
                    builder.append("\t");
                    if (bentobox.getChannels().get(i) != null) {
                        String name = bentobox.getChannels().get(i).getAlias();
                        if (name.isEmpty()) {
                            name = "CH " + i;
                        }
                        builder.append(name);
                        builder.append(": ");
                        // Uses scientific notation with two decimals. For example, 0.00123 becomes
                        // "1.23E-03", with the decimal separator set by the locale.
                        builder.append(String.format(mContext.getResources().getConfiguration().locale, "%.2E", bentobox.getChannels().get(i).getValue()));
                        builder.append(" ");
                    }
                }

                String unit = getMeasurementUnit();
                builder.append("\t");
                builder.append("Unit: ");
                builder.append(unit);
                builder.append("\n");

                // The new reading goes in front of the kept lines, so the next call reads it as
                // the newest line.
                sb.insert(0, builder.toString());

            } catch (IOException e) {
                e.printStackTrace();
                return;
            } finally {
                // Closed on every way out: the early return, the end of the file and an error.
                if (reader != null)
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

            BufferedWriter writer = null;
            File outFile = new File(mPath, "Druck Werte für " + bentobox.getSerialNumber() + ".txt");
            try {
                // The file was deleted above, so appending here writes the whole new content.
                writer = new BufferedWriter(new FileWriter(outFile, true));
                writer.write(sb.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (writer != null)
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

        }
    }

    /**
     * The preference holds a numeric code as a string. A missing or empty value gives "mBar",
     * codes 1, 2 and 3 give mBar, Pa and Torr, and any other number gives "". A non-numeric string
     * makes Integer.valueOf throw NumberFormatException.
     */
    private String getMeasurementUnit() {
        String unit = GartetixApp.getInstance().getPreferences().getString("pref_key_measurement_unit", null);

        if (unit == null || unit.equals("")) {
            unit = "mBar";
        } else {
            switch (Integer.valueOf(unit)) {
                case 1:
                    unit = "mBar";
                    break;
                case 2:
                    unit = "Pa";
                    break;
                case 3:
                    unit = "Torr";
                    break;
                default:
                    unit = "";
                    break;
            }
        }
        return unit;
    }

    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount also counts as readable, unlike isExternalStorageWritable.
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        } else {
            return false;
        }
    }

    public static void logConnectedDevice(String macAddress) {
        IDevice device = null;

        // The loop does not stop at a match, so the last device with this MAC address wins.
        for (IDevice activeDevice : GartetixApp.getInstance().getDeviceManager().getDevices()) {
            if (activeDevice.getMacAddress().equals(macAddress))
                device = activeDevice;
        }

        if (device != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("\n");

            builder.append("Device name: ");
            builder.append(device.getDeviceName());
            builder.append("\n");
            builder.append("Serialnummer: ");
            builder.append(device.getSerialNumber());
            builder.append("\n");
            builder.append("MAC Addresse: ");
            builder.append(device.getMacAddress());
            builder.append("\n");
            builder.append("Firmware Version: ");
            builder.append(device.getSoftwareVersion());

            // Card details are added only for BentoboxController devices, with one tab-indented
            // block per card.
            if (device instanceof BentoboxController) {

                for (BentoBoxCard card : ((BentoboxController) device).getCards()) {
                    builder.append("\n\n");
                    builder.append("\tKartenposition: ");
                    builder.append(card.getCardPosition());
                    builder.append("\n");
                    builder.append("\tKartenname: ");
                    builder.append(card.getCardName());
                    builder.append("\n");
                    builder.append("\tKartenfirmwareversion: ");
                    builder.append(card.getCardSoftwareVersion());
                }
            }

            // The text goes through the app's shared logger instance, because this static method
            // has no SupportLogger of its own.
            GartetixApp.getInstance().getLogger().writeData(builder.toString());
        }
    }

}
