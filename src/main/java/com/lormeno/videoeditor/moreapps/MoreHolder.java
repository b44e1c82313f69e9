package com.lormeno.videoeditor.moreapps;

/**
 * One entry of Apis.apps_list. Nothing reads its fields yet.
 */
public class MoreHolder {
}
