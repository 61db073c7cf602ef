/*
 * An empty Serializable class with no fields, so instances carry no data.
 */
package com.dalrotra.cryptocompare.view.responseBean

import java.io.Serializable

class MasterResModel : Serializable
