package com.calmezo.demo;

import cn.bmob.v3.BmobObject;

/**
 * A comment on an article, on the Bmob cloud; GoodNoteUrl counts them by articleID.
 */
public class CommentBmob extends BmobObject {
    private Integer articleID;
}
