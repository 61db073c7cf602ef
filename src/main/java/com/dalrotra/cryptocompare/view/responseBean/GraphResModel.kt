/*
 * Holds chart data as datasets, each with an optional list of string rows.
 */
package com.dalrotra.cryptocompare.view.responseBean

import java.util.ArrayList

class GraphResModel {
    var datasets: List<GraphModel> = ArrayList()

    class GraphModel {
        val values: List<List<String>>? = null
    }
}
