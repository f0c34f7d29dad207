package com.raltetia.roktsdk.internal.util
