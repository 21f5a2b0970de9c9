/* The start (README): runs the app as its host would, with the library server's stand-in, and prints the first screen. */
package stubs;

import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.tortebex.ts701b.MainTabActivity;
import com.tortebex.ts701b.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		LibraryServer.start();
		MainTabActivity main = Host.launch();
		System.out.println(((TextView) main.findViewById(R.id.textView1)).getText());
		TabWidget tabs = main.getTabHost().getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			System.out.println("[" + ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.textView1)).getText() + "]");
		}
		ListView books = (ListView) main.getLocalActivityManager().getActivity("书籍").findViewById(R.id.listView1);
		for (int i = 0; i < books.getChildCount(); i++) {
			System.out.println(((TextView) books.getChildAt(i).findViewById(R.id.booksName)).getText() + "  "
					+ ((TextView) books.getChildAt(i).findViewById(R.id.planName)).getText());
		}
	}
}
