package com.gartaria.android.communication.client.impl

/**
 * Path of the resource used for encrypted send and receive.
 */
val ID_CRYPTED_COM_SEND_RECEIVE = "/1024//48"
