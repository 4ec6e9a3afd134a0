print('sent 收到：' + data);
