/*
 * Polls the current stamp record every five seconds on the job thread, looks its rank and score up
 * in the platform cache, and starts a request from any cached entry that has a location. When the
 * entry is missing or stale, it asks the platform for locations with itself as listener and blocks
 * on lock2 until onResult clears waiting. onResult either builds and stores a new cache entry or
 * stores a missing marker and reports state 4. The loop runs until queued is set.
 */
package unnamed;

import java.util.Vector;

public final class CacheLoader extends HttpJob implements CellLookupListener {

    /**
     * True from the moment a location request is sent until onResult handles its reply; volatile
     * because the reply thread clears it while doWork reads it.
     */
    private volatile boolean waiting = false;
    private final Object lock2 = new Object();
    private final Platform cache = Platform.getInstance();
    /**
     * The record the last lookup used; onResult builds its cache entry from this rank and score.
     */
    private StampRecord pending;
    private static int initialCapacity = 6;

    public final void doWork() {
        // A disabled record marks the job invalid and ends it without entering the loop.
        if ( !StampRecord.current().isEnabled() ) {
            handleStatus( 2);
            return;
        }
        final Vector stampRecords = new Vector( initialCapacity );
        final Vector unrecognizedStampRecords = new Vector( initialCapacity );
        while ( !queued ) {
            final StampRecord currentStampRecord = StampRecord.current();
            // A new or changed valid record, or any valid record while isExpired() is false,
            // starts a fresh lookup.
            if ( ( pending == null || !pending.equals( currentStampRecord ) || !isExpired() )
                    && currentStampRecord.isValid() ) {
                pending = currentStampRecord;
                if ( pending == null || !pending.isValid() ) {
                    handleStatus( 2);
                } else {
                    final CacheEntry entry = cache.lookupEntry( pending.rank,
                            pending.score );

                    if ( entry == null || entry.isStale() ) {
                        // Set before the request, since its reply may clear it on another thread
                        // before the request call returns.
                        waiting = true;
                        Platform.requestLocations( new StampRecord[] { pending }, true,
                                false, (CellLookupListener)this );
                    }
                    // A stale entry is still delivered, so a request starts from the old location
                    // while the new one is fetched.
                    deliverEntry( entry );
                }
                // Blocks until onResult clears waiting or queued is set; a wakeup from onStart or
                // onFinish alone only re-checks the condition.
                synchronized ( lock2 ) {
                    while ( waiting && !queued ) {
                        try {
                            lock2.wait();
                        } catch ( InterruptedException e ) {
                        }
                    }
                }
            } else if ( isExpired() && currentStampRecord.equals( pending ) && !isExpired( pending ) ) {
                // While isExpired() is true and the record is unchanged and under its age limit,
                // the cached entry is delivered again with no network request.
                pending = currentStampRecord;
                deliverEntry( cache.lookupEntry( pending.rank,
                        pending.score ) );
            } else if ( isExpired( pending ) ) {
                // Otherwise a pending record past its age limit, or no pending record, calls
                // expire().
                expire();
            }

            // Pause between polls, at most 5000 ms; wakeWaiting ends it early.
            try {
                synchronized ( lock2 ) {
                    lock2.wait( 5000 );
                }
            } catch ( InterruptedException e ) {
            }
        }
    }

    public final void onResult( Polygon[] geoRects ) {
        if ( geoRects != null && geoRects.length == 1 ) {
            final Polygon gr = geoRects[ 0 ];
            // Only a single polygon is accepted; when isUnset() holds, its origin and currentIndex
            // become a new timestamped entry, otherwise a missing marker is cached for this rank
            // and score.
            if ( gr.isUnset() ) {
                final CacheEntry e = new CacheEntry( pending.rank,
                        pending.score, gr.origin, gr.currentIndex,
                        System.currentTimeMillis() );
                deliverEntry( e );
                cache.store( e );
            } else {
                cache.store( CacheEntry.missing( pending.rank,
                        pending.score ) );
                handleStatus( 1);
            }
        } else {
            handleStatus( 1);
        }
        // Cleared on every reply, including empty ones, so doWork does not stay blocked on this
        // request.
        waiting = false;
        wakeWaiting();
    }

    public final void onStart() {
        wakeWaiting();
        cache.flush();
    
    }

    public final void onFinish() {
        wakeWaiting();
    }

    private void wakeWaiting() {
        synchronized ( lock2 ) {
            lock2.notifyAll();
        }
    }

    private void handleStatus( int status ) {
        switch ( status ) {
            case 2 : {
                valid = false;
                break;
            }
            case 1 : {
                notifyState( 4);
                break;
            }
            default : {
                notifyState( 1);
                break;
            }
        }
    }

    private void deliverEntry( CacheEntry e ) {
        if ( e != null && e.hasLocation() ) {
            startRequest( e.location, -1, -1,
                    e.precision );
        }
    }

    /**
     * A null record, or one older than 720000 ms (12 minutes), counts as expired.
     */
    private static boolean isExpired( StampRecord record ) {
        return record == null || System.currentTimeMillis() - record.timestamp > 720000;
    }

    public final String getFragmentName() {
        return "cellid";
    }

    public CacheLoader( Dialog dialog ) {
        super( dialog, true, false );
    }

    public final boolean isEnabled() {
        return false;
    }

    public final boolean isBold() {
        // True while a location request is outstanding.
        return waiting;
    }
}
