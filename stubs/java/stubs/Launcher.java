package stubs;

import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrorex.iuxlauncher.R;
import com.torrorex.iuxlauncher.iux_launcher_util.RouterLinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): the phone's launcher starts the app under Robolectric beside the stand-ins,
 * with the location permission granted and Wi-Fi on a network whose gateway is the router at 127.0.0.2,
 * waits for the router search to end and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        StandIns.start();
        WizardProvider.register();
        Phone.grantLocation();
        Phone.wifi("127.0.0.2");
        FragmentActivity main = (FragmentActivity) Phone.start();
        Phone.waitUntil(() -> searchEnded(main), 60000);

        System.out.println();
        System.out.println("== " + title(main));
        for (String row : rows(main))
            System.out.println(row);
        System.out.println();
    }

    public static String title(FragmentActivity main) {
        View list = main.getSupportFragmentManager().findFragmentByTag("router_search").getView();
        return ((TextView) list.findViewById(R.id.textView_SubTitleBar_title)).getText().toString();
    }

    public static boolean searchEnded(FragmentActivity main) {
        return title(main).equals(main.getString(R.string.SEARCH_TEXT_SEARCHROUTER_COMPLETED));
    }

    /** The router list as shown: "name | address | status" for each router, then the footers' texts. */
    public static List<String> rows(FragmentActivity main) {
        View screen = main.getSupportFragmentManager().findFragmentByTag("router_search").getView();
        RecyclerView list = screen.findViewById(R.id.listView_router);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof RouterLinearLayout) {
                rows.add(text(row, R.id.TextView_RouterName) + " | " + text(row, R.id.TextView_IPAddr) + " | " + text(row, R.id.textView_Status));
            } else {
                rows.add("[" + ((TextView) row).getText() + "]");
            }
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
