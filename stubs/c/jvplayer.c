int jvplayer_stub;
