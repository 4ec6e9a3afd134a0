print('greet 收到：' + data);
'你好，' + data;
