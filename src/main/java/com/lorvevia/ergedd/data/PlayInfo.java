package com.lorvevia.ergedd.data;

public class PlayInfo {
}
