/*
 * Brings up the package's launcher activity through Game.launch, with the ClawActivity shadow in
 * place, and prints its class name and title. It then prints the content view tree depth first,
 * finishes the activity, and prints whether it is finishing along with every engine call that Game
 * recorded since the launch began.
 */
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Nornetia.Android.ClawActivityTest;
import com.Nornetia.Android.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: brings the game up as Android's launcher does, prints what is on the screen, then closes it.
 * Run with: mvn -q test -Dtest=Launch
 **/
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ClawActivityTest.ShadowClawActivity.class})
public class Launch
{
    @Test
    public void start() throws Exception
    {
        // Game.launch runs setup, so the activity has been created, started and resumed before get
        // returns.
        Activity game = Game.launch().get();
        System.out.println("Started " + game.getClass().getName() + " (" + game.getTitle() + ")");
        print(game.findViewById(android.R.id.content), "  ");
        game.finish();
        System.out.println("Finished: " + game.isFinishing() + ", engine calls: " + Game.calls);
    }

    // Each nesting level adds two spaces of indent, and a TextView also shows its text in quotes.
    private static void print(View v, String indent)
    {
        System.out.println(indent + v.getClass().getName()
                + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
