package shared.format;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * Work amounts: stored as whole minutes, shown as decimal hours in the user's locale ("1.5").
 */
public final class WorkFormat {

    private WorkFormat() {
    }

    public static String formatWork(int work) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(2);
        return format.format(work / 60.0);
    }

    /** The inverse of formatWork; blank or invalid text gives 0. */
    public static int parseWork(String text) {
        if (text == null || text.trim().length() == 0) {
            return 0;
        }
        try {
            double hours = NumberFormat.getNumberInstance().parse(text.trim()).doubleValue();
            return (int) Math.round(hours * 60);
        } catch (ParseException e) {
            return 0;
        }
    }
}
