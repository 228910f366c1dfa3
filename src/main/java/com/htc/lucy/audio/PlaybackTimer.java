package com.htc.lucy.audio;

/**
 * Playback timer is used to calculate playback elapsed seconds 
 *
 */
public class PlaybackTimer {
    /**
     * Zero means not started. Calling getElapsedSeconds before start measures from the epoch.
     */
    private long startTime = 0L;
    private long endTime = 0L;
    private int position = 0;
    
    /**
     * Constructor to create an instance of {@link #PlaybackTimer PlaybackTimer}
     * <br>Default start time is zero value because it is not being started until now
     * <br>Default end time is zero value because the end time is not decided until now
     * <br>The last played position is zero value after constructed
     */
    public PlaybackTimer(){
        startTime = 0L;
        endTime = 0L;
        position = 0;
    }
    
    /**
     * Start timing
     * @param position The current playback position
     */
    public void start(int position){
        // start overwrites the position and start time but leaves endTime alone, so getEndTime may
        // still return an earlier run's mark.
        this.position = position;
        // This uses wall-clock time, so changing the system clock mid-playback skews the elapsed
        // value. Rounding example: 2499 ms gives 2 seconds, 2500 ms gives 3.
        startTime = System.currentTimeMillis();
    };
    
    /**
     * Get start time
     * @return start time
     */
    public long getStartTime(){return startTime;}
    
    /**
     * Marking end time
     */
    public void markEnd(){endTime = System.currentTimeMillis();};
    
    /**
     * Get end time
     * @return end time
     */
    public long getEndTime(){return endTime;}
    
    /**
     * Get elapsed seconds since start, rounded
     * @return elapsed seconds
     */
    public int getElapsedSeconds(){return (int)Math.round((System.currentTimeMillis() - startTime)/1000f);}
}
