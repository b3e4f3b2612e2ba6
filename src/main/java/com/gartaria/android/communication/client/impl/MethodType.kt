package com.gartaria.android.communication.client.impl
