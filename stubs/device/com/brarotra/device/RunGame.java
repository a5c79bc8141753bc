/*
 * Starts the score server, then the driver, and in finally stops both and removes the driver's
 * created files even when an action throws.
 */
package com.brarotra.device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs the game on the device stand-in (FrameDriver) with the
 * score-server stand-in up, performs the actions of -Dactions ("tap 400 300;wait 2", separated
 * by ';') and prints what the screen shows after the start and after each action. Its name is
 * outside surefire's test patterns, so only -Dtest=RunGame runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class RunGame
{
    @Test
    public void run() throws Exception
    {
        ScoreServerStandIn server = new ScoreServerStandIn().start();
        FrameDriver driver = new FrameDriver();
        try
        {
            driver.start();
            driver.seconds(0.5f);
            System.out.println("== start");
            System.out.print(driver.describe());
            for (String action : System.getProperty("actions", "").split(";"))
            {
                if (action.trim().isEmpty())
                    continue;
                driver.perform(action);
                System.out.println("== " + action.trim());
                System.out.print(driver.describe());
                if (driver.isClosed())
                    break;
            }
        }
        finally
        {
            server.stop();
            try
            {
                driver.stop();
            }
            finally
            {
                driver.removeCreatedFiles();
            }
        }
    }
}
