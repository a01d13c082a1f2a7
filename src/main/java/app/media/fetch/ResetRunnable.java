/*
 * Posted to the main looper by buildUrl after its wait. It clears the resolver's page only when
 * one is still marked loaded, so a page already stopped by ConsoleClient or clearPage is left
 * alone. Modes 0, 1 and 2 each run that same check, and the resolver is held as Object and cast
 * when run.
 */
package app.media.fetch;

public final class ResetRunnable implements Runnable {
    public final Object resolver;
    public final int mode;

    @Override
    public final void run() {
        int mode = this.mode;
        YouTubeUrlResolver owner;
        if(mode!=0){
            if(mode!=1){
                if(mode!=2){
                    // Any other mode throws a NullPointerException.
                    throw null;
                }
                owner = (YouTubeUrlResolver) resolver;
                if (owner.webHolder != null && owner.webHolder.loaded) {
                    owner.webHolder.clearPage();
                }

                return;
            }
            {
                owner = (YouTubeUrlResolver) resolver;
                if (owner.webHolder != null && owner.webHolder.loaded) {
                    owner.webHolder.clearPage();
                }
                    return;
            }


        }
        owner = (YouTubeUrlResolver) resolver;
        if (owner.webHolder != null && owner.webHolder.loaded) {
            owner.webHolder.clearPage();
        }
    }


    public ResetRunnable(int mode, Object resolver) {
        this.mode = mode;
        this.resolver = resolver;
    }
}
