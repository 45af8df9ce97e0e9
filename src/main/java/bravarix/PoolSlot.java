package bravarix;

import java.util.ArrayList;
import java.util.List;

class PoolSlot {
    //
    // List of requests waiting for this slot
    //

    final List requests = new ArrayList();

    //
    // The current owner of this slot
    //

    PoolRequest owner;
}
