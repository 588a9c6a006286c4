/*
 * A list row for a discoverable device. The name, address and bonded flag are fixed at
 * construction, and a mutable progress flag starts out false.
 */
package de.gartetix.vaccc.core.model.view;

public class AvailableDevice extends ListEntry {

    private String name;
    private String address;
    private boolean bonded;
    private boolean progress;

    public AvailableDevice(String name, String address, boolean bonded) {
        this.name = name;
        this.address = address;
        this.bonded = bonded;
        this.progress = false;
    }

    public boolean isBonded() {
        return bonded;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public boolean isProgress() {
        return progress;
    }

    public void setProgress(boolean progress) {
        this.progress = progress;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AvailableDevice)) return false;

        AvailableDevice that = (AvailableDevice) o;

        if (bonded != that.bonded) return false;
        if (!address.equals(that.address)) return false;
        if (!name.equals(that.name)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal rows always hash alike.
        int result = name.hashCode();
        result = 31 * result + address.hashCode();
        result = 31 * result + (bonded ? 1 : 0);
        return result;
    }
}
