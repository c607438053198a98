# splash animation over 1028
f 0 0 0
a 0 2000
