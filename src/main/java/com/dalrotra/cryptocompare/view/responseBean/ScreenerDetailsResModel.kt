/*
 * Empty Serializable class with no fields; each instance holds no state.
 */
package com.dalrotra.cryptocompare.view.responseBean

import java.io.Serializable

class ScreenerDetailsResModel : Serializable
